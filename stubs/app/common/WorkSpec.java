// Stand-in for androidx.work.impl.model.WorkGenerationalId: the id of one work spec.
package app.common;

public class WorkSpec {
    public final String id;

    public WorkSpec(String id) {
        this.id = id;
    }
}
