/*
 * Holds the fields read from an identity card as plain strings, built from a JSON object through
 * Gson and turned back into JSON by toString. Every field starts as an empty string;
 * initWithTempValue and filledWithTempValues put "-" in place of empty fields, the first on a
 * fresh object and the second on one already filled in, and setFrontName keeps the name and its
 * one-line form in step. Gson matches JSON keys to the field names exactly, as no @SerializedName
 * is used.
 */
package com.valvano.reader.Model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * All fields are Strings, so Java serialization of an instance needs nothing extra.
 */
public class XCardResult implements Serializable {

    public String mDocumentType = "";
    public String mDocumentNumber = "";

    public String mCardNumber= "";
    public String mArmyNumber= "";
    public String mBackDocumentNumber= "";
    /**
     * Left out of both placeholder methods, so it stays "" unless set directly or by JSON.
     */
    public String mBackDocumentNumberOld= "";

    public String mFrontName= "";
    public String mFrontNameOneLine= "";
    public String mBackName= "";
    public String mBloodType= "";
    public String mAddress= "";
    public String mVillage= "";
    public String mRTRW= "";
    public String mDistrict= "";
    public String mCity= "";
    public String mProvince= "";
    public String mState= "";
    public String mPostCode= "";
    public String mReligion= "";
    public String mStatus= "";
    public String mJob= "";
    public String mGender= "";
    public String mCitizenship= "";
    public String mNationality= "";
    public String mIssuingCountry= "";

    public String mRace= "";
    public String mDrivingLicenseClass= "";
    public String mPlaceOfBirth= "";
    public String mDateOfBirth= "";
    public String mCountryOfBirth= "";
    public String mFrontDateIssued= "";
    public String mBackDateIssued= "";
    public String mDateUpdated= "";
    public String mFrontExpiry= "";
    public String mBackExpiry= "";
    public String mChipNumber= "";
    public String mSerialNumber= "";
    public String mEmployerInfo= "";
    public String mSector= "";
    public String mEmploymentOccupation= "";
    public String mDateOfApplication= "";
    public String mForeignIdentificationNo= "";
    public String mFacultyInfo= "";
    public String mFacultyCityZipcodeState= "";
    public String mFacultyAddress= "";

    public XCardResult(){}

    /**
     * Goes through the JSON text: the object's toString output is parsed by Gson into a new
     * instance. Any exception, including one from a null argument, is printed and replaced by a
     * fresh instance with all fields empty. Keys absent from the JSON keep "", but a key with an
     * explicit null sets the field to null.
     */
    public static XCardResult convert(JSONObject ocrData){
        try {
            return new Gson().fromJson(ocrData.toString(), XCardResult.class);
        }catch (Exception e){
            e.printStackTrace();
            return new XCardResult();
        }
    }

    /**
     * Starts from a new instance and sets every field except mBackDocumentNumberOld to "-", giving
     * a placeholder card whose fields all read as dashes.
     */
    public static XCardResult initWithTempValue(){
        XCardResult xCard = new XCardResult();
        xCard.mDocumentType = "-";
        xCard.mDocumentNumber = "-";
        xCard.mCardNumber = "-";
        xCard.mArmyNumber = "-";
        xCard.mBackDocumentNumber = "-";
        xCard.mFrontName = "-";
        xCard.mFrontNameOneLine = "-";
        xCard.mBackName = "-";
        xCard.mBloodType = "-";
        xCard.mAddress = "-";
        xCard.mVillage = "-";
        xCard.mRTRW = "-";
        xCard.mDistrict = "-";
        xCard.mCity = "-";
        xCard.mProvince = "-";
        xCard.mState = "-";
        xCard.mPostCode = "-";
        xCard.mReligion = "-";
        xCard.mStatus = "-";
        xCard.mJob = "-";
        xCard.mGender = "-";
        xCard.mCitizenship = "-";
        xCard.mNationality = "-";
        xCard.mIssuingCountry = "-";
        xCard.mRace = "-";
        xCard.mDrivingLicenseClass = "-";
        xCard.mPlaceOfBirth = "-";
        xCard.mDateOfBirth = "-";
        xCard.mCountryOfBirth = "-";
        xCard.mFrontDateIssued = "-";
        xCard.mBackDateIssued = "-";
        xCard.mDateUpdated = "-";
        xCard.mFrontExpiry = "-";
        xCard.mBackExpiry = "-";
        xCard.mChipNumber = "-";
        xCard.mSerialNumber = "-";
        xCard.mEmployerInfo = "-";
        xCard.mSector = "-";
        xCard.mEmploymentOccupation = "-";
        xCard.mDateOfApplication = "-";
        xCard.mForeignIdentificationNo = "-";
        xCard.mFacultyInfo = "-";
        xCard.mFacultyCityZipcodeState = "-";
        xCard.mFacultyAddress = "-";
        return xCard;
    }

    /**
     * Replaces only empty fields with "-" and leaves any non-empty text, so an mCity of "" becomes
     * "-" while "A" or even " " is kept. Calling it twice changes nothing more. Every field must
     * be non-null, since isEmpty is called on each.
     */
    public void filledWithTempValues(){
        if(mDocumentType.isEmpty()) mDocumentType = "-";
        if(mDocumentNumber.isEmpty()) mDocumentNumber = "-";
        if(mCardNumber.isEmpty()) mCardNumber = "-";
        if(mArmyNumber.isEmpty()) mArmyNumber = "-";
        if(mBackDocumentNumber.isEmpty()) mBackDocumentNumber = "-";
        if(mFrontName.isEmpty()) mFrontName = "-";
        if(mFrontNameOneLine.isEmpty()) mFrontNameOneLine = "-";
        if(mBackName.isEmpty()) mBackName = "-";
        if(mBloodType.isEmpty()) mBloodType = "-";
        if(mAddress.isEmpty()) mAddress = "-";
        if(mVillage.isEmpty()) mVillage = "-";
        if(mRTRW.isEmpty()) mRTRW = "-";
        if(mDistrict.isEmpty()) mDistrict = "-";
        if(mCity.isEmpty()) mCity = "-";
        if(mProvince.isEmpty()) mProvince = "-";
        if(mState.isEmpty()) mState = "-";
        if(mPostCode.isEmpty()) mPostCode = "-";
        if(mReligion.isEmpty()) mReligion = "-";
        if(mStatus.isEmpty()) mStatus = "-";
        if(mJob.isEmpty()) mJob = "-";
        if(mGender.isEmpty()) mGender = "-";
        if(mCitizenship.isEmpty()) mCitizenship = "-";
        if(mNationality.isEmpty()) mNationality = "-";
        if(mIssuingCountry.isEmpty()) mIssuingCountry = "-";
        if(mRace.isEmpty()) mRace = "-";
        if(mDrivingLicenseClass.isEmpty()) mDrivingLicenseClass = "-";
        if(mPlaceOfBirth.isEmpty()) mPlaceOfBirth = "-";
        if(mDateOfBirth.isEmpty()) mDateOfBirth = "-";
        if(mCountryOfBirth.isEmpty()) mCountryOfBirth = "-";
        if(mFrontDateIssued.isEmpty()) mFrontDateIssued = "-";
        if(mBackDateIssued.isEmpty()) mBackDateIssued = "-";
        if(mDateUpdated.isEmpty()) mDateUpdated = "-";
        if(mFrontExpiry.isEmpty()) mFrontExpiry = "-";
        if(mBackExpiry.isEmpty()) mBackExpiry = "-";
        if(mChipNumber.isEmpty()) mChipNumber = "-";
        if(mSerialNumber.isEmpty()) mSerialNumber = "-";
        if(mEmployerInfo.isEmpty()) mEmployerInfo = "-";
        if(mSector.isEmpty()) mSector = "-";
        if(mEmploymentOccupation.isEmpty()) mEmploymentOccupation = "-";
        if(mDateOfApplication.isEmpty()) mDateOfApplication = "-";
        if(mForeignIdentificationNo.isEmpty()) mForeignIdentificationNo = "-";
        if(mFacultyInfo.isEmpty()) mFacultyInfo = "-";
        if(mFacultyCityZipcodeState.isEmpty()) mFacultyCityZipcodeState = "-";
        if(mFacultyAddress.isEmpty()) mFacultyAddress = "-";
    }

    /**
     * mFrontName keeps the line breaks, while mFrontNameOneLine swaps each \n for a space, e.g.
     * "A\nB C" gives "A B C"; a \r before a break is kept. A null argument sets mFrontName to null
     * and then throws, leaving mFrontNameOneLine unchanged.
     */
    public void setFrontName(String frontName){
        mFrontName = frontName;

        //Populate the one-line field
        String formatFrontName =  frontName.replaceAll("\n", " ");

        mFrontNameOneLine = formatFrontName;
    }

    /**
     * Serialises every field with Gson, using the field names as keys, so the output parsed into a
     * JSONObject can be read back by convert.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
