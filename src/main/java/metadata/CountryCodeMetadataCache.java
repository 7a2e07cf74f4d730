package metadata;

/**
 * The phone-number metadata cache keyed by country calling code. PhoneNumberRegistry only creates
 * it.
 */
public final class CountryCodeMetadataCache {
}
