/*
 * A name and value pair, set once in the constructor, that JsonUtil serializes as a list.
 */
package obdano.network.util;

public class NamedValue {
	
	private String name;
	
	private Object value;
	
	public NamedValue(String name,Object value){
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
