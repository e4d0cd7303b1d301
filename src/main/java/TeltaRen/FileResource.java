/*
 * Stands for a file that is opened later through the request context under the name built from its
 * base name and extension. open also records the resolved directory and path on the opened
 * resource's info. getInfo and close hand off to that opened resource, so they work only after
 * open.
 */
package TeltaRen;

class FileResource implements ResourceHandle {
   private String qualifiedName;
   private String fileName;
   private String directory;
   private ResourceHandle target = null;

   public FileResource(String fileName, String directory) throws ProcessingException {
      this.fileName = fileName;
      this.directory = directory;
      // The handle is opened by base name plus extension, while the directory is used only for the
      // path info.
      this.qualifiedName = ScriptUtil.getBaseName(fileName) + "." + ScriptUtil.getExtension(this.fileName);
   }

   public boolean isOpen() {
      return this.target != null;
   }

   public void open(RequestContext context) throws ProcessingException {
      this.target = context.openResource(this.qualifiedName);
      setPathInfo(context, this.target, this.directory, this.fileName);
   }

   @Override
   public ResourceInfo getInfo() {
      return this.target.getInfo();
   }

   @Override
   public void close(RequestContext context) throws ProcessingException {
      this.target.close(context);
   }

   /**
    * Resolves path against directory and sets the info's directory to everything before the last
    * '/'. For example, "/a/b/c.txt" gives "/a/b". A path with no slash, or with only a leading
    * slash, gives an empty directory.
    */
   public static void setPathInfo(RequestContext context, ResourceHandle resource, String directory, String path) {
      try {
         path = ScriptUtil.normalizeSeparators(ScriptUtil.resolvePath(context, directory, path));
         int slash = path.lastIndexOf('/');
         if (slash > 0) {
            directory = path.substring(0, slash);
         } else {
            directory = "";
         }
      } catch (Exception ignored) {
      }

      resource.getInfo().setDirectory(directory);
      resource.getInfo().setPath(path);
   }
}
