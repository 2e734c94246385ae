// Stand-in for the constant instance a Firebase Component.of(value) factory returns.
package components;

public class ComponentInstance {
}
