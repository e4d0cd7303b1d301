/*
 * Holds a resource's path and text, both set at construction, and a directory that stays null
 * until setDirectory is called.
 */
package TeltaRen;

/** The path, directory and text of a resource. */
class ResourceInfo {
  String path;
  String directory;
  String text;

  ResourceInfo(String path, String text) {
    this.path = path;
    this.text = text;
  }

  public void setPath(String path) { this.path = path; }
  public String getDirectory() { return directory; }
  public void setDirectory(String directory) { this.directory = directory; }
  public String getText() { return text; }
}
