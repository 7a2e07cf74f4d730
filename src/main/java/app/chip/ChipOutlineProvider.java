/*
 * Supplies a Chip's view outline by copying the outline of the chip's drawable, or handing the
 * outline to OutlineHelper.clear when the chip has no drawable.
 */
package app.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import view.OutlineHelper;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    // com.google.android.material.chip.Chip
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        super();
        this.chip = chip;
    }

    @Override // android.view.ViewOutlineProvider
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        // The drawable is read on every outline request, so a drawable set after construction is
        // picked up; the cast assumes the chip's drawable is a ChipDrawable.
        ChipDrawable drawable = (ChipDrawable) this.chip.getChipDrawable();
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            OutlineHelper.clear(outline);
        }
    }
}
