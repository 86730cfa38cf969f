package kd.bos.url;

/**
 * Stand-in for the ERP platform's URL service (stubs/): the domain URL is the system property
 * kd.domain.url.
 */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.url", "http://localhost:8080/ierp");
    }
}
