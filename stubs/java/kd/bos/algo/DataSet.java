package kd.bos.algo;

/**
 * Stand-in for the ERP platform's data set (stubs/): the rows of a query, read once from first to last.
 */
public interface DataSet extends AutoCloseable {
    boolean hasNext();

    Row next();

    @Override
    void close();
}
