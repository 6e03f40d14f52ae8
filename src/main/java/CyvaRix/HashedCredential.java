/*
 * Holds a credential in plain and encoded form together with hex digests that are computed on
 * demand and cached.
 */
package CyvaRix;

class HashedCredential
{
    String plain;
    String encoded;
    String md5;
    String sha1;
    String sha256;
    ColumnDefinition source;
    boolean dirty;
    
    public String getMd5() {
        // An empty string marks a digest not yet computed: it is filled from the source column's
        // encoded value and cached, or stays empty while there is no source.
        if (this.md5.length() == 0) {
            if (this.source != null) {
                this.md5 = HashUtil.hashHex("MD5", this.source.getEncoded());
            }
        }
        return this.md5;
    }
    
    public String getSha1() {
        if (this.sha1.length() == 0) {
            if (this.source != null) {
                this.sha1 = HashUtil.hashHex("SHA1", this.source.getEncoded());
            }
        }
        return this.sha1;
    }
    
    public String getSha256() {
        if (this.sha256.length() == 0) {
            if (this.source != null) {
                this.sha256 = HashUtil.hashHex("SHA256", this.source.getEncoded());
            }
        }
        return this.sha256;
    }
    
    HashedCredential() {
        this.plain = "";
        this.encoded = "";
        this.md5 = "";
        this.sha1 = "";
        this.sha256 = "";
        this.source = null;
        this.dirty = false;
    }
}
