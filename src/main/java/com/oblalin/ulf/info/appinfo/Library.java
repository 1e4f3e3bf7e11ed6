package com.oblalin.ulf.info.appinfo;

/**
 * Helper class for open source libraries and their links to the license and library pages
 */
public class Library {
    private String m_name;
    private String m_copyright;
    private String m_copyLink;
    private String m_libraryLink;

    /**
     * Constructor for a library entry
     *
     * @param name          String of the library name
     * @param copyright     String of the license name
     * @param copyrightLink String of the Link to the license page
     * @param libraryLink   String of the Link for the library
     */
    public Library(String name,
                   String copyright,
                   String copyrightLink,
                   String libraryLink) {
        this.m_name = name;
        this.m_copyright = copyright;
        // m_copyLink is the license page link (third argument). All four arguments are Strings, so
        // swapping their order still compiles.
        this.m_copyLink = copyrightLink;
        this.m_libraryLink = libraryLink;
    }

    /**
     * Get the library name
     *
     * @return String of the library name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Get the license name
     *
     * @return String of the license name
     */
    public String getCopyright() {
        return m_copyright;
    }

    /**
     * Get the link to the license page
     *
     * @return String of the link
     */
    public String getCopyrightLink() {
        return m_copyLink;
    }

    /**
     * Get the link of the library
     *
     * @return String of the link for the library
     */
    public String getLibraryLink() {
        return m_libraryLink;
    }
}
