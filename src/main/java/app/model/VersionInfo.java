/*
 * Serializable carrier for version data: a result code, a link, a description and two version
 * strings, exposed through plain getters and setters with no checks.
 */
package app.model;

import java.io.Serializable;

public class VersionInfo implements Serializable
{
    private static final long serialVersionUID = -8365251784090489724L;
    
    /**
     * A primitive int, so an instance whose code was never set reports 0 rather than null.
     */
    private int rc;
    /**
     * Stored as given; nothing here checks that it is a valid address.
     */
    private String url;
    private String versionDesc;
    private String versionIn;
    private String versionOut;
    
    public int getRc()
    {
        return rc;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public String getVersionDesc()
    {
        return versionDesc;
    }
    
    public String getVersionIn()
    {
        return versionIn;
    }
    
    public String getVersionOut()
    {
        return versionOut;
    }
    
    public void setRc(int rc)
    {
        this.rc = rc;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public void setVersionDesc(String versionDesc)
    {
        this.versionDesc = versionDesc;
    }
    
    public void setVersionIn(String versionIn)
    {
        this.versionIn = versionIn;
    }
    
    public void setVersionOut(String versionOut)
    {
        this.versionOut = versionOut;
    }
    
}
