// Stand-in for androidx.work.Configuration (passed on only).
package app.work;

public class WorkScheduler {
}
