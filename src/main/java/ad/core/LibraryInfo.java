package ad.core;

/**
 * An immutable name and version pair. It is built only through create, which checks both values
 * before calling the private constructor.
 */
public class LibraryInfo {
    private final String name;
    private final String version;

    /**
     * Constructor for this class
     *
     * @param name name of the library
     * @param version version of the library
     */
    private LibraryInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

      /**
     * Creates a new instance.
     *
     * @param name name of the library
     * @param version version of the library
     * @return a new instance with the provided name and version
     */
    public static LibraryInfo create(String name, String version) {
        // Both checks run before construction, so a rejected name never yields an instance.
        AdSessionValidator.checkNotEmpty(name, "Name is null or empty");
        AdSessionValidator.checkNotEmpty(version, "Version is null or empty");

        return new LibraryInfo(name, version);
    }

    /**
     * Gets the version of the library that is using this API.
     *
     * @return version of the library
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets the name of the library that is using this API.
     *
     * @return name of the library
     */
    public String getName() {
        return name;
    }
}
