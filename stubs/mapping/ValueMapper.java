// Stand-in for androidx.arch.core.util.Function (renamed map, so it does not clash with AsyncTransform.apply).
package mapping;

public interface ValueMapper {
    Object map(Object input);
}
