/*
 * Keeps one shared registry holding a region metadata cache, a country-code metadata cache and a
 * metadata source for the phone number metadata resource path on the class path.
 */
package app.phonenumber;

import com.google.i18n.phonenumbers.metadata.init.ClassPathResourceMetadataLoader;

import java.util.concurrent.ConcurrentHashMap;

import metadata.CountryCodeMetadataCache;
import metadata.RegionMetadataCache;

import source.ResourceMetadataSource;

public final class PhoneNumberRegistry {
    /**
     * Created during class initialization, so the caches and source exist before the first read of
     * instance.
     */
    public static final PhoneNumberRegistry instance = new PhoneNumberRegistry();
    public final RegionMetadataCache regionMetadataCache = new RegionMetadataCache();
    public final CountryCodeMetadataCache countryCodeMetadataCache = new CountryCodeMetadataCache();
    /**
     * The source is only constructed here; this class makes no further call on it.
     */
    public final ResourceMetadataSource phoneNumberMetadataSource = new ResourceMetadataSource("/com/google/i18n/phonenumbers/data/PhoneNumberMetadataProto");

    public PhoneNumberRegistry() {
        new ClassPathResourceMetadataLoader();
        new ConcurrentHashMap();
        new ResourceMetadataSource("/com/google/i18n/phonenumbers/data/ShortNumberMetadataProto");
        new ConcurrentHashMap();
        new ConcurrentHashMap();
        new ResourceMetadataSource("/com/google/i18n/phonenumbers/data/PhoneNumberAlternateFormatsProto");
        new ConcurrentHashMap();
        new ConcurrentHashMap();
    }
}
