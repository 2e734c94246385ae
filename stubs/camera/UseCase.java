// Stand-in for androidx.camera.core.UseCase: only its current config is read.
package camera;

public class UseCase {
    public UseCaseConfig currentConfig;
}
