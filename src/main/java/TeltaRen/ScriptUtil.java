package TeltaRen;

import java.io.File;

/** Paths of script files. */
class ScriptUtil {
  /** A relative path is taken from the directory; an absolute path or no directory leaves it as it is. */
  static String resolvePath(RequestContext context, String directory, String path) {
    // A null or empty directory leaves the path unchanged.
    if (StringUtil.isNullOrEmpty(directory) || new File(path).isAbsolute()) return path;
    // For example, directory "scripts" and path "a.rsb" give "scripts/a.rsb" where the separator
    // is '/'.
    return new File(directory, path).getPath();
  }

  /** "~" stands for the user's home directory. */
  static String resolveHomePath(RequestContext context, String path) {
    // Every '~' is replaced, not only a leading one.
    return path.replace("~", System.getProperty("user.home"));
  }

  /** The absolute path of a file. */
  static ResourceInfo mapPath(RequestContext context, String path) {
    // Backslashes become '/'. The directory is then taken from the normalized path.
    ResourceInfo info = new ResourceInfo(normalizeSeparators(new File(path).getAbsolutePath()), null);
    info.setDirectory(new File(info.path).getParent());
    return info;
  }

  static String normalizeSeparators(String path) {
    return path.replace('\\', '/');
  }

  static String getBaseName(String fileName) {
    String name = new File(normalizeSeparators(fileName)).getName();
    int dot = name.lastIndexOf('.');
    // Only the last dot counts: "a.tar.gz" gives "a.tar". A name with no dot is returned whole.
    return dot < 0 ? name : name.substring(0, dot);
  }

  static String getExtension(String fileName) {
    String name = new File(normalizeSeparators(fileName)).getName();
    int dot = name.lastIndexOf('.');
    // "a.tar.gz" gives "gz". A name with no dot gives "".
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  // Response writers (CsvResponseWriter)

  /** Whether the request's parameters (name=value, tab separated) give the parameter. */
  static boolean hasParameter(String name, HttpRequest request) {
    for (String p : request.parameterString.split("\t")) {
      // A bare name with no '=' also counts. The match is exact and case sensitive.
      if (p.equals(name) || p.startsWith(name + "=")) return true;
    }
    return false;
  }

  /** The column of a row's attribute; its prefix is the text before ':' ("rss" for rss:title). */
  static ColumnInfo findColumn(String columnName) {
    if (StringUtil.isNullOrEmpty(columnName)) return null;
    // Every column found here is typed varchar with size 0.
    ColumnInfo column = new ColumnInfo(columnName, "varchar", java.sql.Types.VARCHAR, 0);
    // A ':' at position 0 sets no prefix, so ":x" has none.
    if (columnName.indexOf(':') > 0) column.prefix = columnName.substring(0, columnName.indexOf(':'));
    return column;
  }
}
