package metadata;

/**
 * The phone-number metadata cache keyed by region code. PhoneNumberRegistry only creates it.
 */
public final class RegionMetadataCache {
}
