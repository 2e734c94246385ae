// Stand-in for Firebase components ComponentFactory.
package factory;

import components.ComponentSource;

public interface InstanceFactory {
    Object create(ComponentSource source);
}
