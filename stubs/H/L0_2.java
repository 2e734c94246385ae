// Stand-in for androidx.camera.core.UseCase: only its current config (field h) is read.
package H;

import N.R0_2;

public class L0_2 {
    public R0_2 h;
}
