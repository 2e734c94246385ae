/*
 * Packs one of several jobs into a Runnable. Each constructor stores its inputs in four untyped
 * slots plus a task code, and run() casts the slots back to the types that code expects. The slot
 * a constructor fills must therefore match the cast in the matching branch. The typed constructors
 * fix codes 1, 8, 9 and 10, while the two generic ones take the code from the caller. Branches 9
 * and 10 work on the local customer database and reply through the activity's UI thread, and
 * branch 8 hands its lookup result to the overlay's handler.
 */
package app.task

import app.bridge.DeferredTask
import app.bridge.ResultSink
import app.calls.CallerIdOverlay
import app.calls.ErrorResultTask
import app.calls.SyncResultTask
import app.camera.CaptureAdapter
import app.channel.ResultHolder
import app.common.WorkSpec
import app.contacts.lookupContactByPhone
import app.customers.Customer
import app.ringtone.PickerRequest
import app.work.WorkScheduler
import app.work.schedulers.WorkCleanup
import app.work.schedulers.WorkItem
import androidx.work.impl.WorkDatabase
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.AggregateQuery
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import com.lanlalio.salonpro.MainActivity
import com.lanlalio.salonpro.database.AppDatabase
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import java.util.Locale

// One Runnable for several kinds of work; taskType selects which one and how the arguments are read.
class PluginTask : Runnable {
    /**
     * Selects the branch in run(). Any value other than 0 to 12 runs the final else branch, which
     * expects capture-failure arguments.
     */
    val taskType: Int
    /**
     * What each slot holds depends on taskType. For example, arg1 is the MethodChannel.Result for
     * codes 1, 9 and 10, but the overlay for code 8.
     */
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?
    val arg4: Any?

    constructor(
        activity: Activity,
        uri: Uri,
        resultSink: ResultSink,
        result: MethodChannel.Result
        ) {
        // Code 1 opens the URI in another activity and then replies to result through resultSink.
        taskType = 1
        arg2 = activity
        arg3 = uri
        arg4 = resultSink
        arg1 = result
    }

    constructor(
        activity: MainActivity,
        phone: String?,
        salonId: String?,
        result: MethodChannel.Result
        ) {
        // Code 10 deletes stored customers by phone for one salon.
        taskType = 10
        arg4 = activity
        arg2 = phone
        arg3 = salonId
        arg1 = result
    }

    constructor(
        activity: MainActivity,
        customers: List<*>?,
        salonId: String?,
        result: MethodChannel.Result
        ) {
        // Code 9 replaces stored customers with the given list for one salon.
        taskType = 9
        arg3 = activity
        arg4 = customers
        arg2 = salonId
        arg1 = result
    }

    /**
     * Slots are filled in parameter order, so the caller must place each value where the chosen
     * branch reads it.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, taskType: Int) {
        this.taskType = taskType
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
        this.arg4 = arg4
    }

    /**
     * Parameters arrive as arg1, arg3, arg2, arg4, and arg2 is typed String?. This fits branches
     * that read arg2 as a String, such as 3 and 4.
     */
    constructor(arg1: Any?, arg3: Any?, arg2: String?, arg4: Any?, taskType: Int) {
        this.taskType = taskType
        this.arg1 = arg1
        this.arg3 = arg3
        this.arg2 = arg2
        this.arg4 = arg4
    }

    constructor(
        callerIdOverlay: CallerIdOverlay,
        context: Context,
        phoneNumber: String?,
        extraInfo: String?
        ) {
        // Code 8 looks up a caller by phone number for the overlay.
        taskType = 8
        arg1 = callerIdOverlay
        arg4 = context
        arg2 = phoneNumber
        arg3 = extraInfo
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskType) {
            // Code 0 sends an error reply whose details are the StringBuilder's current text.
            0 -> {
                val result = arg1 as MethodChannel.Result
                val details = arg4 as StringBuilder
                result.error(arg2 as String, arg3 as String?, details.toString())
            }
            1 -> {
                val activity = arg2 as Activity
                val uri = arg3 as Uri
                val resultSink = arg4 as ResultSink
                val result = arg1 as MethodChannel.Result
                // startActivity throws if nothing can handle the URI, and in that case no reply is
                // sent from here. On success the reply carries null.
                activity.startActivity(Intent("android.intent.action.VIEW", uri))
                resultSink.sendResult(result, null)
            }
            // The slots are passed in order arg1 to arg4, each cast to the parameter type shown.
            2 -> FirestoreClient.k(
                arg1 as FirestoreClient,
                arg2 as Query,
                arg3 as List<Any?>,
                arg4 as TaskCompletionSource<Any?>
            )
            3 -> {
                val activity = arg1 as Activity
                val pickerRequest = arg3 as PickerRequest
                val type = arg2 as String
                val call = arg4 as MethodCall
                val intent = Intent("android.intent.action.RINGTONE_PICKER")
                // Lowercasing with Locale.ROOT lets "Alarm" or "ALARM" match, whatever the device
                // locale.
                val ringtoneType = when (type.lowercase(Locale.ROOT)) {
                    "ringtone" -> RingtoneManager.TYPE_RINGTONE
                    "notification" -> RingtoneManager.TYPE_NOTIFICATION
                    "alarm" -> RingtoneManager.TYPE_ALARM
                    else -> RingtoneManager.TYPE_ALL
                }
                // Any other string, in any case, maps to TYPE_ALL, which covers all three types.
                intent.putExtra("android.intent.extra.ringtone.TYPE", ringtoneType)
                // Yields null when the call has no existingUri argument, so the extra is then
                // null.
                val existingUri = call.argument<String>("existingUri")?.let { Uri.parse(it) }
                intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", existingUri)
                intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true)
                intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true)
                // The chosen ringtone comes back later through the activity's result callback
                // under this request code.
                activity.startActivityForResult(intent, pickerRequest.requestCode)
            }
            // The slots are passed in the order arg1, arg3, arg2, arg4.
            4 -> FlutterFirebaseCorePlugin.k(
                arg1 as FlutterFirebaseCorePlugin,
                arg3 as GeneratedAndroidFirebaseCore.CoreFirebaseOptions,
                arg2 as String,
                arg4 as TaskCompletionSource<Any?>
            )
            // The slots are passed in order arg1 to arg4, cast as shown.
            5 -> FlutterFirebaseFirestorePlugin.Q(
                arg1 as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp,
                arg2 as String,
                arg3 as GeneratedAndroidFirebaseFirestore.Result<Any?>,
                arg4 as GeneratedAndroidFirebaseFirestore.PigeonGetOptions
            )
            // The slots are passed in order arg1 to arg4, cast as shown.
            6 -> FlutterFirebaseFirestorePlugin.M(
                arg1 as AggregateQuery,
                arg2 as GeneratedAndroidFirebaseFirestore.AggregateSource,
                arg3 as List<Any?>,
                arg4 as GeneratedAndroidFirebaseFirestore.Result<Any?>
            )
            // Code 7 replies with an error through the holder's result, passing arg4 as the
            // details unchanged.
            7 -> {
                val holder = arg1 as ResultHolder
                holder.result.error(arg2 as String, arg3 as String?, arg4)
            }
            8 -> {
                val overlay = arg1 as CallerIdOverlay
                val context = arg4 as Context
                val phoneNumber = arg2 as String?
                val extraInfo = arg3 as String?
                var contact: Any? = null
                // The lookup runs on this thread. A failure is logged and leaves contact null, and
                // the overlay is still posted.
                try {
                    contact = lookupContactByPhone(context, phoneNumber)
                } catch (e: Exception) {
                    Log.e("CallerIdOverlay", "Lookup failed", e)
                }
                // The overlay is updated through its main handler, with the found contact or null.
                overlay.mainHandler.post(DeferredTask(overlay, phoneNumber, context, extraInfo, contact, 3))
            }
            9 -> {
                val activity = arg3 as MainActivity
                val customers = arg4 as List<Map<String, Any?>>?
                val salonId = arg2 as String?
                val result = arg1 as MethodChannel.Result
                // Gets the customer DAO from the activity's database instance.
                val dao = AppDatabase.getInstance(activity).customerDao()
                val customersList = ArrayList<Customer>()

                // A null list adds nothing, but the transaction still runs and the reply carries
                // an empty list.
                customers?.forEach { customerMap ->
                    val id = customerMap["id"] as String?
                    val name = customerMap["name"] as String?
                    val phone = customerMap["phone"] as String?

                    // salonId may arrive as a non-String value
                    val customerSalonId = customerMap["salonId"]?.toString()?.trim() ?: salonId

                    // lastVisitLabel and totalSpentLabel are read as optional strings, and
                    // visitCount is converted by MainActivity.toInt.
                    val lastVisitLabel = customerMap["lastVisitLabel"] as String?
                    val totalSpentLabel = customerMap["totalSpentLabel"] as String?
                    val visitCount = MainActivity.toInt(customerMap["visitCount"])

                    // Entries without a name, or with a missing or empty phone or salon id, are
                    // skipped. For example, an entry with salonId 42 becomes "42". One with no
                    // salonId key takes the call's salonId. One with salonId "  " trims to "",
                    // which is not null, so it does not fall back and the entry is dropped.
                    if (name != null && phone != null && phone.isNotEmpty() && !customerSalonId.isNullOrEmpty()) {
                        // A missing id becomes "", a missing visit label "", and a missing total
                        // the literal shown.
                        customersList.add(
                            Customer(
                                id = id ?: "",
                                salonId = customerSalonId,
                                name = name,
                                phone = phone,
                                lastVisitLabel = lastVisitLabel ?: "",
                                visitCount = visitCount,
                                totalSpentLabel = totalSpentLabel ?: "₺0"
                            )
                        )
                    }
                }

                // The deletes and all inserts share one transaction. If one throws,
                // setTransactionSuccessful is skipped, endTransaction commits none of them, and the
                // error is the reply.
                val database = dao.database
                // Room requires that this blocking transaction is not started inside a suspending
                // one.
                database.assertNotSuspendingTransaction()
                database.beginTransaction()
                try {
                    // Existing rows with the same id and salon are deleted first, so the inserts
                    // below replace them. Entries with an empty id are only inserted.
                    customersList.forEach { customer ->
                        if (!customer.id.isNullOrEmpty()) {
                            // Deletes run before any insert, so a re-sent customer replaces its
                            // old row instead of adding a second one.
                            dao.deleteCustomer(customer.id, customer.salonId)
                        }
                    }
                    // One prepared statement is acquired and rebound for each customer, instead of
                    // one per row.
                    val insertAdapter = dao.customerInsertAdapter
                    val statement = insertAdapter.acquire()
                    try {
                        customersList.forEach { customer ->
                            insertAdapter.bind(statement, customer)
                            // Each row is inserted with the values just bound.
                            statement.executeInsert()
                        }
                    } finally {
                        // The statement is returned to the adapter even when an insert throws.
                        insertAdapter.release(statement)
                    }
                    // Only when this line is reached does endTransaction commit the deletes and
                    // inserts.
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    // After the error reply is queued, return skips the success reply; the finally
                    // block still ends the transaction first.
                    activity.runOnUiThread(ErrorResultTask(result, e))
                    return
                } finally {
                    database.endTransaction()
                }

                // The success reply carries only the customers that passed the filter above.
                activity.runOnUiThread(SyncResultTask(result, customersList, 0))
            }
            10 -> {
                val activity = arg4 as MainActivity
                val phone = arg2 as String?
                val salonId = arg3 as String?
                val result = arg1 as MethodChannel.Result
                // If the phone or the salonId is empty, nothing is deleted, but a reply is still sent.
                if (!phone.isNullOrEmpty() && !salonId.isNullOrEmpty()) {
                    // Deletes the rows matching both the phone and the salon id.
                    AppDatabase.getInstance(activity).customerDao().deleteByPhone(phone, salonId)
                }
                // The empty reply is sent on the UI thread in both cases.
                activity.runOnUiThread(VoidResultTask(result, 5))
            }
            11 -> {
                // Code 11 cancels the work spec's id on each item, then hands the items, scheduler
                // and database to WorkCleanup.reschedule.
                val items = arg1 as List<WorkItem>
                val workSpec = arg2 as WorkSpec
                val scheduler = arg3 as WorkScheduler
                val database = arg4 as WorkDatabase
                for (item in items) {
                    item.cancel(workSpec.id)
                }
                WorkCleanup.reschedule(scheduler, database, items)
            }
            12 -> {
                // Code 12 forwards a completed capture to the adapter's callback with the same
                // session, request and result.
                val adapter = arg1 as CaptureAdapter
                val session = arg2 as CameraCaptureSession
                val request = arg3 as CaptureRequest
                val captureResult = arg4 as TotalCaptureResult
                adapter.callback.onCaptureCompleted(session, request, captureResult)
            }
            else -> {
                // Every other code forwards a failed capture to the adapter's callback.
                val adapter = arg1 as CaptureAdapter
                val session = arg2 as CameraCaptureSession
                val request = arg3 as CaptureRequest
                val failure = arg4 as CaptureFailure
                adapter.callback.onCaptureFailed(session, request, failure)
            }
        }
    }
}
