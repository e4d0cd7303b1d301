/*
 * Keeps named SQL queries in a JSON file. It rereads the whole file on every call and rewrites it
 * whole on each change, so nothing is cached between calls. nameIn matches view names without
 * regard to case, and put keeps the stored spelling of a name that already exists. listViews and
 * getView turn a failure to read into an empty list or null, while put and remove pass the failure
 * on.
 */
package TeltaRen;

import cdata.jdbc.email.IUserDefinedViewsStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local views of a connection, kept in the JSON file that UserDefinedViews names:
 * { "ViewName": { "query": "SELECT …" }, … }. View names ignore case. Without a file there are no views.
 */
public class UserDefinedViews implements IUserDefinedViewsStore
{
  private final String file;

  public UserDefinedViews(String file)
  {
    this.file = file;
  }

  private JsonObject read() throws ProcessingException
  {
    try
    {
      // A missing or zero-length file counts as having no views rather than as an error, so the
      // first put can create the file.
      if (StringUtil.isNullOrEmpty(file) || !new File(file).exists() || new File(file).length() == 0)
        return new JsonObject();
      // Any problem in parsing, including a top-level JSON value that is not an object, ends in
      // the ProcessingException below.
      return JsonParser.parseString(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
    catch (Exception e)
    {
      throw new ProcessingException("UserDefinedViews", "Unable to read the views in " + file + ": " + StringUtil.getMessage(e));
    }
  }

  private String nameIn(JsonObject views, String name)
  {
    for (Map.Entry<String, ?> e : views.entrySet())
      if (e.getKey().equalsIgnoreCase(name))
        return e.getKey();
    return null;
  }

  public List<String> listViews()
  {
    try
    {
      return new ArrayList<String>(read().keySet());
    }
    catch (ProcessingException e)
    {
      return new ArrayList<String>();
    }
  }

  /** The query of the view, or null. */
  public String getView(String viewName)
  {
    try
    {
      JsonObject views = read();
      String key = nameIn(views, viewName);
      // Looks the view up under the key as stored, so getView("inbox") finds a view saved as
      // "Inbox".
      return key == null ? null : views.getAsJsonObject(key).get("query").getAsString();
    }
    catch (ProcessingException e)
    {
      return null;
    }
  }

  /** Adds the view, or gives an existing one the new query. */
  public void put(String viewName, String query) throws ProcessingException
  {
    JsonObject views = read();
    String key = nameIn(views, viewName);
    JsonObject view = new JsonObject();
    view.addProperty("query", query);
    // Reusing the stored key replaces the existing entry instead of adding a second one that
    // differs only in case.
    views.add(key == null ? viewName : key, view);
    write(views);
  }

  /** False when there is no such view. */
  public boolean remove(String viewName) throws ProcessingException
  {
    JsonObject views = read();
    String key = nameIn(views, viewName);
    if (key == null)
      return false;
    views.remove(key);
    write(views);
    return true;
  }

  private void write(JsonObject views) throws ProcessingException
  {
    // read treats a missing file name as having no views, so only a change needs this setting, and
    // it is checked here before writing.
    if (StringUtil.isNullOrEmpty(file))
      throw new ProcessingException("UserDefinedViews", "Set UserDefinedViews to the JSON file that keeps the local views.");
    try
    {
      Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
      Files.write(new File(file).toPath(), gson.toJson(views).getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new ProcessingException("UserDefinedViews", "Unable to write the views to " + file + ": " + StringUtil.getMessage(e));
    }
  }
}
