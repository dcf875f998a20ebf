/*
 * Sends one error report in the background: the given message plus the address, city, state, zip
 * code and restaurant distance read from a Dish, posted through DeliveryAddressService with the
 * code "DN". No progress is shown, and a ServiceException is only printed, so the caller gets no
 * result back.
 */
package app.location.task;

import android.app.Activity;

import app.data.model.Dish;
import app.exception.ServiceException;
import app.order.service.DeliveryAddressService;

public class ErrorReportTask extends BaseTask{

    String errorMessage;
    Dish address;

    public ErrorReportTask(Activity activity, Dish addressData, String errorMsg) {
        super(activity, false);
        address = addressData;
        errorMessage = errorMsg;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String content =errorMessage;
            String addressStr = address.getThumbnail();
            String city = address.getCode();
            String state = address.getUnit();
            String zipcode = address.getColor();
            double distance = address.getCalories();

            // For example, a distance of 5200.0 makes the message's last line end with "Distance
            // to Restaurant(in meter)- 5200.0".
            String message = "Error:- "+content+"\n,Address:- "+addressStr+",City-"+city+",State-"+state+",Zipcode- "+zipcode+"\n Distance to Restaurant(in meter)- "+distance;

            DeliveryAddressService service = new DeliveryAddressService(appContext);
            service.submitPurpose(message, "DN");
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return null;
    }
}
