package kd.bos.logging;

/**
 * Stand-in for the ERP platform's log (stubs/).
 */
public interface Log {
    void info(String message);

    void error(Throwable e);
}
