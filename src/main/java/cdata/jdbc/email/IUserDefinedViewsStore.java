package cdata.jdbc.email;

import java.util.List;

/**
 * Interface for a user defined view store.
 */
public interface IUserDefinedViewsStore {

    /**
     * Names returned here are the keys accepted by getView.
     */
    List<String> listViews();

    /**
     *
     * @param viewName view name
     * @return view definition as string
     */
    String getView(String viewName);

}
