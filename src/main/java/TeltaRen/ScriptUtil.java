package TeltaRen;

import java.io.File;

/** Paths of script files. */
class ScriptUtil {
  /** A relative path is taken from the directory; an absolute path or no directory leaves it as it is. */
  static String resolvePath(RequestContext context, String directory, String path) {
    if (StringUtil.isNullOrEmpty(directory) || new File(path).isAbsolute()) return path;
    return new File(directory, path).getPath();
  }

  /** "~" stands for the user's home directory. */
  static String resolveHomePath(RequestContext context, String path) {
    return path.replace("~", System.getProperty("user.home"));
  }

  /** The absolute path of a file. */
  static ResourceInfo mapPath(RequestContext context, String path) {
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
    return dot < 0 ? name : name.substring(0, dot);
  }

  static String getExtension(String fileName) {
    String name = new File(normalizeSeparators(fileName)).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }
}
