package TeltaRen;

/** The kind of an SQL statement. */
public enum StatementType
{
  SELECT, INSERT, UPDATE, DELETE, DROP, MERGE, EXECUTE, COMMIT, CREATE
}
