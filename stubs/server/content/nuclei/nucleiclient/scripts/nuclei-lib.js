/* stand-in collaboration client library */
window.nucleiLib = {version: "1"};
