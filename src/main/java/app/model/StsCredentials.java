/*
 * Serializable holder for one set of temporary credentials: an access key id, its secret, an
 * expiration and a security token, each kept as a plain string with a getter and setter and no
 * validation.
 */
package app.model;

import java.io.Serializable;

public class StsCredentials implements Serializable
{
    private static final long serialVersionUID = 1604513708645574470L;
    private String AccessKeyId;
    private String AccessKeySecret;
    /**
     * Kept as the text it was given; nothing here parses it or checks whether the credentials have
     * expired.
     */
    private String Expiration;
    private String SecurityToken;
    
    public String getAccessKeyId()
    {
        return AccessKeyId;
    }
    
    public String getAccessKeySecret()
    {
        return AccessKeySecret;
    }
    
    public String getExpiration()
    {
        return Expiration;
    }
    
    public String getSecurityToken()
    {
        return SecurityToken;
    }
    
    public void setAccessKeyId(String accessKeyId)
    {
        AccessKeyId = accessKeyId;
    }
    
    public void setAccessKeySecret(String accessKeySecret)
    {
        AccessKeySecret = accessKeySecret;
    }
    
    public void setExpiration(String expiration)
    {
        Expiration = expiration;
    }
    
    public void setSecurityToken(String securityToken)
    {
        SecurityToken = securityToken;
    }
}
