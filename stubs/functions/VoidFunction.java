// Stand-in for a function that maps its input to Void (the function a ValueMapper wraps).
package functions;

public interface VoidFunction {
    Void invoke(Object input);
}
