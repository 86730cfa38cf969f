package kd.bos.entity.report;

/**
 * Stand-in for the ERP platform's report query parameters (stubs/): the project only passes it on.
 */
public class ReportQueryParam {
}
