/*
 * Splits an address of the form user@host/catalog into its parts and fills a missing host or
 * catalog from the given defaults. It then rebuilds identity and qualifiedName from those parts.
 * Each constructor calls parse, which clears every field first. equals and hashCode look only at
 * identity, ignoring case and catalog.
 */
package TeltaRen;

class AccountAddress {
	String identity="";	// fully qualified address, i.e. user@host
	String qualifiedName="";  // fully qualified address and catalog, i.e. user@host/catalog
	String user="";
	String host="";
	String catalog="";	// optional part after '/'
	
	AccountAddress(String address){
		parse(address,"","");
	}
	AccountAddress(String address, String defaultHost){
		parse(address,defaultHost,"");
	}
	AccountAddress(String address, String defaultHost, String defaultCatalog){
		parse(address,defaultHost, defaultCatalog);
	}

	public void clear(){
		catalog="";
		host="";
		user="";
		qualifiedName="";
		identity="";
	}
	public void parse(String name, String defaultHost, String defaultCatalog){
		clear();
		// The catalog is split off at the first '/', so 'bob@mail/Inbox/Sub' gives catalog
		// 'Inbox/Sub' and leaves 'bob@mail' for the host split.
		int n = name.indexOf("/");
		if (n >= 0) {
			catalog = name.substring(n+1);
			user = name.substring(0,n);
		} else {
			catalog = defaultCatalog;
			user = name;
		}
		n = user.indexOf("@");
		if (n >= 0) {
			host = user.substring(n+1);
			user = user.substring(0,n);
		} else {
			host = defaultHost;
		}
		// With an empty user the identity is just the host, so '@mail' gives 'mail'.
		if (user.length()==0)
			identity = host;
		else if (host.length()==0)
			identity = user;
		else
			identity = user+"@"+host;
		if (catalog.length()==0)
			qualifiedName = identity;
		else
			qualifiedName = identity+"/"+catalog;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AccountAddress) 
			return identity.equalsIgnoreCase(((AccountAddress)obj).identity);
		else if (obj instanceof String) 
			return identity.equalsIgnoreCase((String)obj);
		else 
			return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes identity as equals compares it, ignoring case, so equal addresses hash alike.
		return identity.toLowerCase(java.util.Locale.ROOT).hashCode();
	}
}
