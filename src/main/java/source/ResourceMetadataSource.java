package source;

/**
 * A phone-number metadata source read from the class-path resources whose names start with
 * filePrefix (libphonenumber's data files).
 */
public final class ResourceMetadataSource {
    public final String filePrefix;

    public ResourceMetadataSource(String filePrefix) {
        this.filePrefix = filePrefix;
    }
}
