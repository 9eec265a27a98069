-- NativeReader.db: the reader's data of extracted books (reader NativeReaderDatabaseHandler, whose own
-- CREATE TABLE IF NOT EXISTS statements these match) and the reader settings per user and product
-- (common UserSettingDbHandler). Opened without a version.
CREATE TABLE BookInfo (productID TEXT PRIMARY KEY, rendertype TEXT, title TEXT, date TEXT, author TEXT,
  language TEXT, orientation TEXT, contentImageType TEXT, viewtype TEXT, fontstyle TEXT, fontsize TEXT,
  spreadProperty TEXT, smilHighlight TEXT);
CREATE TABLE Content (productID TEXT, contentID TEXT, href TEXT, type TEXT);
CREATE TABLE Spine (productID TEXT, spineIndex INTEGER, idref TEXT);
CREATE TABLE TOC (productID TEXT, position INTEGER, title TEXT, href TEXT, parent1 TEXT, parent2 TEXT, contentID TEXT);
CREATE TABLE SearchData (productID TEXT, bodyText TEXT, bookMarkId TEXT, pageRef TEXT, spineIndex TEXT,
  spineRef TEXT, tag TEXT);
CREATE TABLE ThemeInfo (themeID INTEGER PRIMARY KEY, version INTEGER, theme INTEGER, existed INTEGER);

CREATE TABLE UserSettings (UserName TEXT NOT NULL, ProductID TEXT NOT NULL, BGColor TEXT, TextColor TEXT, FontSize TEXT,
  PRIMARY KEY (UserName, ProductID));
