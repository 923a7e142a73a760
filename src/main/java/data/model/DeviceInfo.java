/*
 * Holds one device's name, identifier and version, plus runtime flags, an alias and a token. Only
 * name, identifier and version are not transient, so serializers that honor the modifier keep just
 * those three.
 */
package data.model;

public class DeviceInfo {

    private String name;
    private String identifier;
    private String version;
    /**
     * These fields hold runtime state only. A new object starts with connected and enabled false,
     * and alias and token null.
     */
    private transient boolean connected;
    private transient String alias;
    private transient String token;
    private transient boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
