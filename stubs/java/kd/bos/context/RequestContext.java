package kd.bos.context;

/**
 * Stand-in for the ERP platform's request context (stubs/): one current context, whose user and
 * language the host sets.
 */
public class RequestContext {
    private static final RequestContext current = new RequestContext();
    private long currUserId;
    private String lang = "zh_CN";

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
