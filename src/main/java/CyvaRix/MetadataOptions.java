package CyvaRix;

// How a table listing is given: with catalog and schema filled in, with the descriptions.
public class MetadataOptions {
    public boolean expandCatalogSchemas;
    public boolean detailed;
}
