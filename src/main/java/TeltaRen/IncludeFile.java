/*
 * Copies the raw bytes of a file to the request's output stream, where the file is named by the
 * tag's file or document attribute. The constructor checks the attributes once. process records
 * the tag's position, enters the tag and delegates to writeInclude. It reports any
 * ProcessingException to the context before rethrowing it, and it always exits the tag.
 */
package TeltaRen;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class IncludeFile implements Tag {

    static final TagName tagInfo = new TagName("includec", "rsb:includec", "api:includec" , "arc:includec");
	private String label = null;
	private TagElement element;
	private AttributeValue source;
    private String basePath = null;

	public IncludeFile(TagElement el) throws TagException {
    	this.element = el;
        label = tagInfo.resolve(el);

        basePath = this.element.template.directory;

		Enumeration e = this.element.attributes.elements();

		while (e.hasMoreElements()) {

			Attribute att = (Attribute)e.nextElement();  //check to see if valid
			String aname = att.getName();
			String avalue = att.getValue();
			// Any attribute name starting with file or document, ignoring case, is accepted, for
			// example fileName; if several match, the last one enumerated wins.
			if ((aname.toLowerCase().startsWith("file")|| (aname.toLowerCase().startsWith("document")))) {
				source = new AttributeValue(avalue, this.element);
			} else {
				throw new TagException(getLabel(), "Unknown attribute " +
						aname+".", this.element);
			}
		}
    }

	@Override
	public void process(RequestContext c) throws ProcessingException {
    	c.setPosition(element.position);
    	c.enterTag(this);
    	try {
			writeInclude(this, c);
		} catch (ProcessingException e) {
			c.reportError(this, e);
			throw e;
		} finally {
			c.exitTag(this);
		}
	}

	public static void writeInclude(IncludeFile inc, RequestContext c) throws ProcessingException {

        OutputStream os = c.getOutputStream();

        // With no output stream the include is skipped silently, even when no source attribute was
        // given.
        if (os == null) return;
        if (inc.source == null) throw new TagException(inc.getLabel(), "Attribute 'file' or 'document' must be specified.", inc.element);
		String filepath = inc.source.evaluate(c);
        try {

			// A null or empty evaluated path writes nothing and raises no error.
			if (filepath != null && !filepath.equals("")) {

                String basePath = inc.basePath;

                // A path containing '~' is resolved as a home path; otherwise it is taken relative
                // to the template's directory, and either result is then mapped to its final path.
                if (filepath.indexOf('~') != -1) 	filepath = ScriptUtil.resolveHomePath(c, filepath);
                else if (basePath != null) 				filepath = ScriptUtil.resolvePath(c, basePath, filepath);
                filepath = ScriptUtil.mapPath(c, filepath).path;

                InputStream is = null;
            	try {
            		is = (new FileOpener(c)).open(filepath, "r", false);

					byte[] buffer = new byte[10240];

                    int bytesRead = 0;

			       	// Copies in chunks of up to 10240 bytes and writes only the bytes actually
			       	// read; the loop stops when read returns 0 or -1.
			       	while((bytesRead = is.read(buffer, 0, 10240)) > 0) {
                        os.write(ByteUtil.copyOfRange(buffer, 0, bytesRead));
			       	}
			    } finally {
            		// Close failures are ignored so they cannot replace the outcome of the copy.
            		try { if (is != null) is.close(); } catch (Exception e) { } 
            	}
			}
        } catch(Exception e) {
            throw (new TagException(inc.getLabel(), "Could" +
                    " not include file " + filepath
                    +". " + StringUtil.getMessage(e), inc.element));
        }
	}
	
	public String getLabel() {
		return label;
	}
}
