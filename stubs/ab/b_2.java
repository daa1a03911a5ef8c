// Stand-in for an obfuscated outside class. NetModuleConfig.executeInit calls a() before it
// installs its hooks; nothing says what the real call does, so this one does nothing.
package ab;

public class b_2 {
    public static void a() {
    }
}
