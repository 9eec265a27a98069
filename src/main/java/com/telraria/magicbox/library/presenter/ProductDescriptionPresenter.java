/*
 * Runs two requests in sequence for the description screen. callAnalyseBookCompletionWebService
 * sends the completion request, and its success or failure always triggers the annotation request
 * for the same product. bookID carries the product between the two requests. Both replies return
 * to this object through the WebServiceListener callbacks, which choose a branch by task code.
 */
package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;

/**
 * Fetches the reading analytics of a product for the description screen: the completion (WS 15),
 * then the bookmark, highlight and note counts (WS 16).
 */
public class ProductDescriptionPresenter implements WebServiceListener {

    private ProductDescriptionContract.View view;
    /**
     * Set by the completion call and reused by the annotation call, so the second request targets
     * the same product.
     */
    private String bookID;

    public ProductDescriptionPresenter(ProductDescriptionContract.View view) {
        this.view = view;
    }

    public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest request) {
        bookID = request.bookID;
        // This presenter is passed as the listener, so the reply arrives in onServiceSuccess or
        // onServiceError with the completion task code.
        WebManager.getService(StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION, this).getData(request);
    }

    private void callAnalyseAnnotationWebService() {
        AnalyseAnnotationRequest request = new AnalyseAnnotationRequest();
        request.bookID = bookID;
        WebManager.getService(StaticWebConstants.WS_CODE_ANALYSE_ANNOTATION, this).getData(request);
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int taskCode) {
        if (taskCode == StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION) {
            AnalyseBookCompletionResponse response = (AnalyseBookCompletionResponse) masterResponse;
            // A missing object or a non-200 code shows no completion data, but the chain still
            // continues to the annotation request.
            if (response.innerObjects != null && response.innerObjects.code == 200) {
                view.showBookCompletionData(response.innerObjects.completionLevel, response.innerObjects.timeSpent);
            }
            callAnalyseAnnotationWebService();
        } else if (taskCode == StaticWebConstants.WS_CODE_ANALYSE_ANNOTATION) {
            AnalyseAnnotationResponse response = (AnalyseAnnotationResponse) masterResponse;
            if (response.innerObjects != null && response.innerObjects.code == 200) {
                view.showAnnotationBar(true, response.innerObjects.bookmarkCount,
                        response.innerObjects.highlightCount, response.innerObjects.noteCount);
            } else {
                // Any annotation reply without code 200 hides the bar and passes zero counts.
                view.showAnnotationBar(false, 0, 0, 0);
            }
        }
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
        // A failed completion request does not stop the chain; the annotation counts are still
        // requested.
        if (taskCode == StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION) {
            callAnalyseAnnotationWebService();
        } else {
            // An annotation failure, or any task code other than completion, hides the bar with
            // zero counts.
            view.showAnnotationBar(false, 0, 0, 0);
        }
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        // Validation errors take the same path as service errors, with a null message and error
        // code 0.
        onServiceError(null, taskCode, 0);
    }
}
