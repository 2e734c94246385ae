/*
 * Completes a Flutter MethodChannel result with the outcome of one customer lookup: the Customer
 * converted by MainActivity.contactToMap, or null when no customer was found. Both switch branches
 * send the same reply, so any mode value gives the same outcome.
 */
package app.calls;

import com.lanlalio.salonpro.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import app.customers.Customer;

public final class CustomerResultTask  implements Runnable {
        public final int mode;
        public final Customer customer;
        public final  MethodChannel.Result result;
        public CustomerResultTask(MainActivity owner,MethodChannel.Result result,Customer customer,int mode) {
            this.mode = mode;
            this.result = result;
            this.customer = customer;
        }
        @Override 
        public void run() {
            switch (this.mode){
                case 0:{
                    result.success( customer !=null
                            ? MainActivity.contactToMap(customer)
                            : null);
                    break;
                }
                default:{
                    result.success( customer !=null
                            ? MainActivity.contactToMap(customer)
                            : null);
                    break;
                }
            }

        }
        
    }
