/*
 * Callbacks that receive failed SQL text and error records given as string maps.
 */
package cdata.jdbc.email;

import java.util.Map;

public interface IDriverExceptionVisitor {
    void nextRecordFromTop(String _sql, int rowsCount, String rowDelimter, String fieldDelimiter, Map<String, String> _errRec) throws Exception;
    void exceptionInfo(String _sql) throws Exception;
}
