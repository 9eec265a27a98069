-- AnnotationFilesData.db: recorded audio notes and their upload queue (reader AudioAnnotationsDBHandler).
-- Schema at version 2 = R.integer.DB_VERSION_ANNOTATIONS (the teacher-submission table of its
-- onUpgrade from 1 already present).
PRAGMA user_version = 2;

CREATE TABLE 'AnnotationFilesData' ('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT,
  'pageTitle' TEXT, 'fileDownloadPath' TEXT, 'fileLocalPath' TEXT, 'fileChecksum' TEXT, 'actionType' TEXT, 'resourceType' TEXT,
  'isDirty' TEXT NOT NULL DEFAULT 'false', PRIMARY KEY(userID, productID, objectID));

CREATE TABLE 'AnnotationFilesDataTeacherSubmission'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'hotSpotID' TEXT NOT NULL, 'resourceTitle' TEXT, 'resourceDescription' TEXT, 'resourceDuration' TEXT, 'resourceStatus' TEXT, 'visibilityToTeacher' TEXT, 'pageTitle'	TEXT NOT NULL, 'fileDownloadPath' TEXT, 'fileLocalPath'	TEXT, 'fileChecksum' TEXT, 'actionType'	TEXT, 'resourceRecordingDataType' TEXT, 'resourceRecordingType' TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,hotSpotID));
