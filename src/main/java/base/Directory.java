/*
 * Holds a base directory and a directory name below it; getFullname joins them through
 * DirAcces.includePath.
 */
package base;

/**
 * A directory dirname below basedirname, e.g. a page pool below pools/. Creating it is left to
 * mkDir.
 */
public class Directory {

    private String basedirname;

    private String dirname;

    public Directory(String basedirname, String dirname) {
        this.basedirname = basedirname;
        this.dirname = dirname;
    }

    public String getBasedirname() {
        return basedirname;
    }

    /** The directory relative to the base directory. */
    public String getDirname() {
        return dirname;
    }

    public String getFullname() {
        return DirAcces.includePath(basedirname, dirname);
    }

    /** Creates basedirname/dirname with the platform's default mode; true if it exists afterwards. */
    public boolean mkDir(String basedirname, String dirname) {
        // The path is built from the arguments, not from the stored fields, so any base and name
        // can be created.
        return DirAcces.mkDir(DirAcces.includePath(basedirname, dirname));
    }
}
