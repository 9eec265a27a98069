-- launchpad.sqlite: the product shelf (SqliteHandler). Schema at version 12 = R.integer.DB_VERSION_APP,
-- i.e. the base tables plus every SqliteHandler.onUpgrade step (V3..V11) already applied.
-- Products column order is the positional order of SqliteHandler.insertProduct (61 values).
PRAGMA user_version = 12;

CREATE TABLE Products (
  'ProductId' TEXT PRIMARY KEY,
  'PRODUCT_TYPE' TEXT,
  'PRODUCT_RENDER_METADATA' TEXT,
  'Title' TEXT,
  'ISBN10' TEXT,
  'ISBN13' TEXT,
  'ReadingLevel' TEXT,
  'GridThumbnailPath' TEXT,
  'ListThumbnailPath' TEXT,
  'isThumbnailDownloaded' TEXT,
  'isProductDownloaded' TEXT,
  'ProductServerPath' TEXT,
  'ProductPath' TEXT,
  'Downloaded' INTEGER,
  'TotalSize' INTEGER,
  'Author' TEXT,
  'UDID' TEXT,
  'isArchived' TEXT,
  'TotalContent' TEXT,
  'SupportedOrientations' TEXT,
  'Tracker' TEXT,
  'ModifiedDate' TEXT,
  'ProductAuth' TEXT,
  'SYSDate' TEXT,
  'SUBStartDate' TEXT,
  'SUBExpiryDate' TEXT,
  'isProductExtracted' TEXT,
  -- V3
  'ProductOrder' INTEGER NOT NULL DEFAULT 0,
  -- V4
  'ContentVersion' TEXT,
  'ForceUpdate' TEXT,
  'NewContentVersion' TEXT NOT NULL DEFAULT '',
  -- V5
  'Description' TEXT,
  'Keywords' TEXT,
  -- V6
  'ReaderThemeId' INTEGER NOT NULL DEFAULT 0,
  'ReaderThemeVersion' INTEGER NOT NULL DEFAULT 0,
  'Theme' INTEGER NOT NULL DEFAULT 0,
  'ReaderThemeNewVersion' INTEGER NOT NULL DEFAULT 0,
  -- V7
  'AvlToTeachers' INTEGER NOT NULL DEFAULT 0,
  -- V8
  'ThumbnailVersion' TEXT,
  -- V9
  'launchToolId' TEXT,
  'launchToolType' TEXT,
  -- V10
  'Folder' TEXT,
  'Parent' TEXT,
  -- V11
  'isAssigned' TEXT,
  'isFavorite' TEXT,
  'favoriteModifiedTime' TEXT,
  'ageFrom' TEXT,
  'ageTo' TEXT,
  'bookType' TEXT,
  'publisherTitle' TEXT,
  'contentGroupName' TEXT,
  'earlyInterventionLevelTitle' TEXT,
  'draLevelDisplayName' TEXT,
  'gradeFromName' TEXT,
  'gradeToName' TEXT,
  'guidedReadingLevelTitle' TEXT,
  'languageTitle' TEXT,
  'themeDisplayName' TEXT,
  'genreNames' TEXT,
  'subject' TEXT,
  'subject2' TEXT
);

CREATE TABLE PurchasedProducts ('ProductId' TEXT PRIMARY KEY);

CREATE TABLE Product_Collection (
  'PRODUCT_COLLECTION_ID' INTEGER PRIMARY KEY AUTOINCREMENT,
  'COLLECTION_NAME' TEXT,
  'LAST_UPDATED' TEXT,
  'PRODUCT_IDS' TEXT
);

-- V5, V9, V11
CREATE TABLE ProductFilters ('ProductID' TEXT, 'grade' TEXT, 'subjects' TEXT, 'readinglevel' TEXT, 'theme' TEXT, 'dralevel' TEXT,
  'readingearly' TEXT, 'readingguided' TEXT, 'contentgroup' TEXT, 'popularcat' TEXT, 'productmetalanguage' TEXT,
  'productmetapublisher' TEXT, 'genre' TEXT, 'booktype' TEXT);

-- V11
CREATE TABLE UserFilters ('userId' TEXT, 'userFilters' TEXT);
CREATE TABLE UserExtraData ('userId' TEXT, 'productId' TEXT, 'isAssigned' TEXT, 'isFavorite' TEXT, 'favoriteModifiedTime' TEXT,
  'isDownloaded' TEXT, 'isSynced' TEXT);
