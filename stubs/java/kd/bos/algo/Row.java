package kd.bos.algo;

/**
 * Stand-in for the ERP platform's data set row (stubs/): values by the select list's aliases.
 */
public interface Row {
    String getString(String field);

    Long getLong(String field);
}
