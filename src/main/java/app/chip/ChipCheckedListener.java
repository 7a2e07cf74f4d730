package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {

    // com.google.android.material.chip.Chip
    public final Chip chip;

    /**
     * Holds the chip so its listener is looked up at event time.
     */
    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Read on each change, so a replaced listener takes effect at once; when none is set, the
        // event is dropped.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.chip.j;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, z);
        }
    }
}
