/* stand-in collaboration client */
window.nuclei = {ready: true};
