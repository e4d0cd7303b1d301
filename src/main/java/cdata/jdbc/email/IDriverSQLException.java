/*
 * Contract for querying a driver error by source path, code or property, formatting its records,
 * accepting a visitor, and unwrapping a ProcessingException.
 */
package cdata.jdbc.email;

import TeltaRen.ProcessingException;

public interface IDriverSQLException {

    boolean containsErrorSource(String cxnParamFilePath);

    int getErrorCodeFromSource(String cxnParamFilePath);

    boolean containsErrorCode(int code);

    String findErrorProperty(String property);

    String formatErrorRecords();

    void visit(Object errorVisitor) throws Exception;

    ProcessingException unwrap();

}
