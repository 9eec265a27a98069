-- annotations.sqlite: annotations, assessment hotspots, offline assignments and TinCan queue
-- (ReadOfflineDatabaseHandler). Schema at version 5 = R.integer.DB_VERSION_OFFLINE, i.e. with the
-- columns of its onUpgrade steps (V3 Teacher*/DueStatus, V4 questionId) already present.
PRAGMA user_version = 5;

-- Positional: Transaction_ID, Login_ID (lower-case user), ProductID, Page_Num, Product_Data_Type
-- ('1' bookmark, '18' reflowable bookmark, '2' highlight, '3' note, '12' on-tap note, '8' last page,
-- '15' drawing), Product_Data (JSON), CreationDate, LastModified, Action, isDirty ('false' = not yet on the server).
CREATE TABLE ProductInformation (
  'Transaction_ID' TEXT PRIMARY KEY,
  'Login_ID' TEXT,
  'ProductID' TEXT,
  'Page_Num' INTEGER,
  'Product_Data_Type' TEXT,
  'Product_Data' TEXT,
  'CreationDate' TEXT,
  'LastModified' TEXT,
  'Action' TEXT,
  'isDirty' TEXT
);

CREATE TABLE AssessmentHotspotInfo ('AssignmentID' TEXT, 'AssessmentID' TEXT, 'LoginID' TEXT, 'ContentID' TEXT, 'PageNum' TEXT,
  'HotspotData' TEXT, 'questionId' TEXT);

CREATE TABLE AssignmentDetails (
  'AssignmentID' TEXT, 'LoginID' TEXT, 'ProductID' TEXT, 'Title' TEXT, 'Description' TEXT, 'DueDate' TEXT,
  'SubmittedDate' TEXT, 'Status' TEXT, 'LearnerResponseText' TEXT, 'CreatedDate' TEXT, 'ModifiedDate' TEXT,
  'hasAttachment' TEXT, 'TransactionID' TEXT, 'TinCanObject' TEXT, 'SyncStatus' TEXT,
  'TeacherProfileImageAdded' TEXT, 'TeacherProfileImagePath' TEXT, 'TeacherFirstName' TEXT, 'TeacherUserName' TEXT, 'DueStatus' TEXT,
  PRIMARY KEY ('AssignmentID', 'LoginID')
);

CREATE TABLE AttachmentDetails ('AssignmentID' TEXT, 'LoginID' TEXT, 'AttachmentURL' TEXT, 'isDirty' TEXT,
  PRIMARY KEY ('AssignmentID', 'LoginID', 'AttachmentURL'));

CREATE TABLE TeacherResponseDetails ('AssignmentID' TEXT, 'LoginID' TEXT, 'ResponseText' TEXT, 'Score' TEXT, 'TimeStamp' TEXT,
  'HighScore' TEXT, 'Grade' TEXT, PRIMARY KEY ('AssignmentID', 'LoginID', 'TimeStamp'));

CREATE TABLE ProductTinCanInformation ('TinCanType' TEXT, 'Transaction_ID' TEXT PRIMARY KEY, 'TinCanObject' TEXT);

CREATE TABLE AssessmentInfo ('assignmentID' TEXT PRIMARY KEY, 'modifiedDate' TEXT, 'isDirty' TEXT);
