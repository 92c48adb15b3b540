package ddriver.qtec.com.ddiver.http;

/**
 * The web requests of the app. The name of an apw_ constant is the stored procedure that
 * HttpManager calls; the others name the page or service the caller passes or HttpManager knows.
 */
public enum Procedure {
	apw_Agreement_1,
	apw_Agreement_2,
	apw_AgreementOK_1,
	apw_AgreementOK_2,
	apw_GetCabaNotice_1,
	apw_GetCabaNoticeOK_1,
	apw_BohumTel,
	apw_KB_ImgUploadGET,
	apw_KB_ImgUploadEdit,
	apw_KB_RequestInfo_1,
	apw_KB_RequestInfo_4,
	apw_RiderMonthStats_2,
	aw_BoardDetail,
	DONE_POS,
	PRICELIST,
	INIRiderAppReqrealbill2,
	KSpayCreditPost,
	PROC_LOCATION_SEARCH_DAUM_CAMERA
}
