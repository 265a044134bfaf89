// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the recognizer that reads both sides of a document, the front first.
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.viz.VizResult;
import com.microblink.blinkid.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub reads no image: recognize copies the field maps, MRZ, face and document images that
 * the handed RecognizerRunnerView.Document already holds, unlike BlinkID, whose recognizer
 * extracts them from the camera frame itself. Here the frame is never examined and is only kept as
 * the front or back camera frame when saving camera frames is on. A front sets the result to
 * Uncertain and a back sets it to Valid, so which side is read depends only on the backSide flag
 * the caller passes.
 */
public class BlinkIdMultiSideRecognizer extends Recognizer<BlinkIdMultiSideRecognizer.Result> {
    private ClassFilter classFilter;
    private boolean returnFaceImage;
    private boolean returnFullDocumentImage;
    private boolean saveCameraFrames;

    public BlinkIdMultiSideRecognizer() {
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
     * A front makes the result Uncertain (first side read), a back then makes it Valid. A Valid
     * result stays as it is until reset; a refused document leaves the last reading.
     */
    @Override
    public Recognizer.Result.State recognize(RecognizerRunnerView.Document document, boolean backSide, Image frame) {
        if (result.getResultState() == Recognizer.Result.State.Valid) {
            return Recognizer.Result.State.Valid;
        }
        if (classFilter != null && !classFilter.classFilter(document.classInfo)) {
            result.processingStatus = ProcessingStatus.UnsupportedClass;
            return Recognizer.Result.State.Empty;
        }
        if (backSide) {
            result.readBack(this, document.back, frame);
        } else {
            result.readFront(this, document, frame);
        }
        return result.getResultState();
    }

    @Override
    public void reset() {
        result = new Result();
    }

    public static class Result extends Recognizer.Result {
        private ProcessingStatus processingStatus = ProcessingStatus.DetectionFailed;
        private ClassInfo classInfo = new ClassInfo(null, null);
        private Map<String, String> front = Collections.emptyMap();
        private Map<String, String> back = Collections.emptyMap();
        private MrzResult mrzResult = new MrzResult(null);
        private Image fullDocumentFrontImage;
        private Image fullDocumentBackImage;
        private Image faceImage;
        private Image frontCameraFrame;
        private Image backCameraFrame;

        void readFront(BlinkIdMultiSideRecognizer recognizer, RecognizerRunnerView.Document document, Image frame) {
            processingStatus = ProcessingStatus.Success;
            classInfo = document.classInfo;
            front = new HashMap<>(document.front.fields);
            mrzResult = new MrzResult(document.front.mrz);
            fullDocumentFrontImage = recognizer.returnFullDocumentImage ? Image.of(document.front.image) : null;
            faceImage = recognizer.returnFaceImage ? Image.of(document.face) : null;
            frontCameraFrame = recognizer.saveCameraFrames ? frame : null;
            state = State.Uncertain;
        }

        void readBack(BlinkIdMultiSideRecognizer recognizer, RecognizerRunnerView.Side side, Image frame) {
            processingStatus = ProcessingStatus.Success;
            back = new HashMap<>(side.fields);
            if (side.mrz != null) {
                mrzResult = new MrzResult(side.mrz);
            }
            fullDocumentBackImage = recognizer.returnFullDocumentImage ? Image.of(side.image) : null;
            backCameraFrame = recognizer.saveCameraFrames ? frame : null;
            state = State.Valid;
        }

        /**
         * A field read from the front, else from the back.
         */
        private StringResult field(String name) {
            return new StringResult(front.containsKey(name) ? front.get(name) : back.get(name));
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

        public VizResult getFrontVizResult() {
            return new VizResult(front);
        }

        public VizResult getBackVizResult() {
            return new VizResult(back);
        }

        public MrzResult getMrzResult() {
            return mrzResult;
        }

        public Image getFullDocumentFrontImage() {
            return fullDocumentFrontImage;
        }

        public Image getFullDocumentBackImage() {
            return fullDocumentBackImage;
        }

        public Image getFaceImage() {
            return faceImage;
        }

        public Image getFrontCameraFrame() {
            return frontCameraFrame;
        }

        public Image getBackCameraFrame() {
            return backCameraFrame;
        }

        public StringResult getPersonalIdNumber() {
            return field("PersonalIdNumber");
        }

        public StringResult getFullName() {
            return field("FullName");
        }

        public StringResult getSex() {
            return field("Sex");
        }

        public StringResult getDocumentNumber() {
            return field("DocumentNumber");
        }

        public StringResult getAddress() {
            return field("Address");
        }

        public StringResult getReligion() {
            return field("Religion");
        }

        public StringResult getDocumentOptionalAdditionalNumber() {
            return field("DocumentOptionalAdditionalNumber");
        }

        public StringResult getDocumentAdditionalNumber() {
            return field("DocumentAdditionalNumber");
        }

        public DateResult getDateOfBirth() {
            return new DateResult(field("DateOfBirth").value());
        }
    }
}
