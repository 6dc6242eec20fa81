package shiva.pluginmanager;

/**
 * One plugin start entry: the class whose static start method is called, and the optional
 * config string handed to start(String). "Class" is capitalised because "class" is a Java
 * keyword.
 */
public class StartInfo {
	public String Class;
	public String config;

	public StartInfo() {
	}

	public StartInfo(String cls, String config) {
		this.Class = cls;
		this.config = config;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof StartInfo)) {
			return false;
		}
		StartInfo other = (StartInfo)obj;
		return same(Class, other.Class) && same(config, other.config);
	}

	public int hashCode() {
		return (Class == null ? 0 : Class.hashCode()) * 31 + (config == null ? 0 : config.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
