// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the recognizer that reads one side of a document (the front, or a passport's data page).
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub reads no image: recognize copies the fields, MRZ, face and document images of the
 * chosen side from the handed RecognizerRunnerView.Document, unlike BlinkID, whose recognizer
 * extracts them from the camera frame itself. The frame is never examined and is kept only as the
 * camera frame when saving camera frames is on. Any side that passes the class filter makes the
 * result Valid at once.
 */
public class BlinkIdSingleSideRecognizer extends Recognizer<BlinkIdSingleSideRecognizer.Result> {
    private ClassFilter classFilter;
    private boolean returnFaceImage;
    private boolean returnFullDocumentImage;
    private boolean saveCameraFrames;

    public BlinkIdSingleSideRecognizer() {
        super(new Result());
    }

    public void setClassFilter(ClassFilter classFilter) {
        this.classFilter = classFilter;
    }

    public void setReturnFaceImage(boolean returnFaceImage) {
        this.returnFaceImage = returnFaceImage;
    }

    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        this.returnFullDocumentImage = returnFullDocumentImage;
    }

    public void setSaveCameraFrames(boolean saveCameraFrames) {
        this.saveCameraFrames = saveCameraFrames;
    }

    /**
     * The stand-in returns the document's images as they are handed in.
     */
    public void setFullDocumentImageDpi(int dpi) {
    }

    /**
     * The stand-in blanks out no field.
     */
    public void setAnonymizationMode(AnonymizationMode anonymizationMode) {
    }

    /**
     * Reads the shown side afresh on every frame; a refused document leaves the last reading.
     */
    @Override
    public Recognizer.Result.State recognize(RecognizerRunnerView.Document document, boolean backSide, Image frame) {
        if (classFilter != null && !classFilter.classFilter(document.classInfo)) {
            result.processingStatus = ProcessingStatus.UnsupportedClass;
            return Recognizer.Result.State.Empty;
        }
        result.read(this, document, backSide ? document.back : document.front, frame);
        return result.getResultState();
    }

    @Override
    public void reset() {
        result = new Result();
    }

    public static class Result extends Recognizer.Result {
        private ProcessingStatus processingStatus = ProcessingStatus.DetectionFailed;
        private ClassInfo classInfo = new ClassInfo(null, null);
        private Map<String, String> fields = Collections.emptyMap();
        private MrzResult mrzResult = new MrzResult(null);
        private Image fullDocumentImage;
        private Image faceImage;
        private Image cameraFrame;

        void read(BlinkIdSingleSideRecognizer recognizer, RecognizerRunnerView.Document document, RecognizerRunnerView.Side side, Image frame) {
            processingStatus = ProcessingStatus.Success;
            classInfo = document.classInfo;
            fields = new HashMap<>(side.fields);
            mrzResult = new MrzResult(side.mrz);
            fullDocumentImage = recognizer.returnFullDocumentImage ? Image.of(side.image) : null;
            faceImage = recognizer.returnFaceImage ? Image.of(document.face) : null;
            cameraFrame = recognizer.saveCameraFrames ? frame : null;
            state = State.Valid;
        }

        @Override
        public Result clone() {
            return (Result) super.clone();
        }

        public ProcessingStatus getProcessingStatus() {
            return processingStatus;
        }

        public ClassInfo getClassInfo() {
            return classInfo;
        }

        public MrzResult getMrzResult() {
            return mrzResult;
        }

        public Image getFullDocumentImage() {
            return fullDocumentImage;
        }

        public Image getFaceImage() {
            return faceImage;
        }

        public Image getCameraFrame() {
            return cameraFrame;
        }

        public StringResult getDocumentNumber() {
            return new StringResult(fields.get("DocumentNumber"));
        }

        public StringResult getFullName() {
            return new StringResult(fields.get("FullName"));
        }

        public StringResult getAddress() {
            return new StringResult(fields.get("Address"));
        }

        public StringResult getNationality() {
            return new StringResult(fields.get("Nationality"));
        }

        public StringResult getSex() {
            return new StringResult(fields.get("Sex"));
        }

        public StringResult getReligion() {
            return new StringResult(fields.get("Religion"));
        }

        public DateResult getDateOfIssue() {
            return new DateResult(fields.get("DateOfIssue"));
        }

        public DateResult getDateOfExpiry() {
            return new DateResult(fields.get("DateOfExpiry"));
        }

        public DriverLicenseDetailedInfo getDriverLicenseDetailedInfo() {
            return new DriverLicenseDetailedInfo(new StringResult(fields.get("VehicleClass")));
        }

        /**
         * The type of the document read, for example "DL".
         */
        @Override
        public String toString() {
            return classInfo.toString();
        }
    }

    public static final class DriverLicenseDetailedInfo {
        private final StringResult vehicleClass;

        DriverLicenseDetailedInfo(StringResult vehicleClass) {
            this.vehicleClass = vehicleClass;
        }

        public StringResult getVehicleClass() {
            return vehicleClass;
        }
    }
}
