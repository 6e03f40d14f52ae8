package CyvaRix;

// An archive of profile resources, such as the connection hierarchies of other hosts, read by entry name.
public interface ProfileArchive {
    String readEntry(String name, boolean binary) throws Exception;
}
