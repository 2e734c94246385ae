/*
 * Reports an exception to a Flutter MethodChannel result in one of two formats, chosen by the
 * order of the constructor arguments. Passing (result, error) gives mode 0, a generic "ERROR" code
 * carrying the exception message; passing (error, result) gives mode 1, which maps mobile_scanner
 * exception types to fixed codes and messages.
 */
package app.calls;

import io.flutter.plugin.common.MethodChannel;

import dev.steenbakker.mobile_scanner.AlreadyStarted;
import dev.steenbakker.mobile_scanner.CameraError;
import dev.steenbakker.mobile_scanner.NoCamera;

public final class ErrorResultTask implements Runnable {
        public final int mode;
        public final Exception error;
        public final MethodChannel.Result result;
        /**
         * The error-first order selects the scanner mapping; swapping the arguments switches to
         * the generic reply without any warning, so the order matters at every call site.
         */
        public ErrorResultTask(Exception error,MethodChannel.Result result) {
            this.mode = 1; 
            this.error = error;
            this.result = result;
        }
        public ErrorResultTask(MethodChannel.Result result,Exception error) {
            this.mode = 0; 
            this.result = result;
            this.error = error;
        }
        @Override 
        public void run() {
            switch (this.mode) {
                case 0:
                    // The message comes from getMessage and can be null, in which case the reply
                    // carries a null message.
                    result.error(
                            "ERROR",
                            error.getMessage(),
                            null
                    );
                    break;

                default:
                    Exception e = error;

                    // The types are checked in this order; an exception that is none of the three,
                    // including a plain RuntimeException, falls through to the generic scanner
                    // code and its own message is dropped.
                    if (e instanceof AlreadyStarted) {
                        result.error(
                                "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                                "The scanner was already started.",
                                null
                        );
                    } else if (e instanceof CameraError) {
                        result.error(
                                "MOBILE_SCANNER_CAMERA_ERROR",
                                "An error occurred when opening the camera.",
                                null
                        );
                    } else if (e instanceof NoCamera) {
                        result.error(
                                "MOBILE_SCANNER_NO_CAMERA_ERROR",
                                "No cameras available.",
                                null
                        );
                    } else {
                        result.error(
                                "MOBILE_SCANNER_GENERIC_ERROR",
                                "An unknown error occurred.",
                                null
                        );
                    }
                    break;
            }
        }
        
    }
