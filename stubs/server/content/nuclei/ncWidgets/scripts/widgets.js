/* stand-in collaboration widgets */
window.ncWidgets = [];
