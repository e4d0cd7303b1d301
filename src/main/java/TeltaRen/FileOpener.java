package TeltaRen;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens the files a script reads (mode "r"). */
class FileOpener {
  FileOpener(RequestContext context) {
  }

  InputStream open(String path, String mode, boolean append) throws IOException {
    // The mode and append flag are ignored; the file is always opened for reading only.
    return new FileInputStream(path);
  }
}
