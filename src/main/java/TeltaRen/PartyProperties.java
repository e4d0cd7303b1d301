/*
 * Holds an ordered list of key/value string pairs plus a namespace. Keys and values sit in two
 * vectors kept the same length, so index i in one matches index i in the other. Lookups outside
 * the range return an empty string, and sets outside the range are ignored. The boolean
 * constructor picks the namespace for the initiator side or the responder side.
 */
package TeltaRen;

import java.util.Vector;

public class PartyProperties extends MessagePart {
   private Vector<String> keys = new Vector();
   private Vector<String> values = new Vector();
   private String namespace = "";

   public PartyProperties() {
   }

   public PartyProperties(boolean initiator) {
      this.namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
      this.namespace = this.namespace + (initiator?"initiator":"responder");
   }

   public String getFirstKey() {
      return this.keys.size() > 0?this.keys.get(0):"";
   }

   public void add(String key, String value) {
      this.keys.add(key);
      this.values.add(value);
   }

   public String getFirstValue() {
      return this.values.size() > 0?this.values.get(0):"";
   }

   public String getNamespace() {
      return this.namespace;
   }

   public void setNamespace(String namespace) {
      this.namespace = namespace;
   }

   public int size() {
      // The count comes from the keys vector; it matches values only while both are changed
      // through these methods.
      return this.keys.size();
   }

   public void setSize(int size) {
      // Grows or shrinks both vectors together; new slots hold null, so getKey and getValue can
      // then return null.
      this.keys.setSize(size);
      this.values.setSize(size);
   }

   public String getKey(int index) {
      return index >= 0 && index < this.keys.size()?this.keys.get(index):"";
   }

   public void setKey(int index, String key) {
      if(index >= 0 && index < this.keys.size()) {
         this.keys.setElementAt(key, index);
      }

   }

   public String getValue(int index) {
      return index >= 0 && index < this.values.size()?this.values.get(index):"";
   }

   public void setValue(int index, String value) {
      if(index >= 0 && index < this.values.size()) {
         this.values.setElementAt(value, index);
      }

   }

   public void clear() {
      this.keys.clear();
      this.values.clear();
      // Clearing also resets the namespace to empty, even when it was set by the boolean
      // constructor.
      this.namespace = "";
   }
}
